/*
 * Holds one ImageTextAdapter row's image and name views.
 */
package com.dorraro.shoes.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	ImageView list_item_image;
	TextView list_item_name;
}

/*
 * Callback interface that receives a view value as an int.
 */
package com.dorraro.shoes.interfaces;

public interface OnViewChangeListener {
    public void OnViewChange(int view);
}

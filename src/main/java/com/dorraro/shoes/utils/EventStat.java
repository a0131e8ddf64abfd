/*
 * Constant names don't always spell their values: SK_MODEL is "shoe_shelf_model", and the _PRE and
 * _RED suffixes stand for "_preview" and "_redo", so compare through the constants and not through
 * the names.
 */
package com.dorraro.shoes.utils;

/**
 * Event id, keys and values of the analytics events.
 */
public class EventStat {
	public static final String EVENT_ID = "shoes_event";

	/**
	 * Values for app start and for entering the home screen and its modules.
	 */
	public static final String START = "start";
	public static final String APPSTART = "app_start";
	public static final String HOME_ENTER = "home_enter";
	public static final String ART_MODEL = "art_model";
	public static final String PHOTO_SEARCH = "photo_search";
	public static final String SEARCH_MODEL = "search_model";
	public static final String DOODLE_MODEL = "doodle_model";
	public static final String CATEGORY_MODEL = "category_model";
	public static final String SK_MODEL = "shoe_shelf_model";
	public static final String MORE_MODEL = "more_model";
	public static final String NEARBY_MERCHAT = "nearby_merchant";

	/**
	 * Values for the shoe list and detail screens and the online shopping pages.
	 */
	public static final String SHOES_LIST = "shoes_list";
	public static final String SHOES_LIST_PAGE = "shoes_list_page";
	public static final String SHOES_DETAIL = "shoes_detail";
	public static final String SHOES_DETAIL_PAGE = "shoes_detail_page";
	public static final String ONLINE_PLATFORM = "online_platform";
	public static final String ONLINE_BUSINESS = "online_business";

	/**
	 * Values for the merchant and shop pages and for coupons.
	 */
	public static final String MERCHAT_INFO = "merchant_info";
	public static final String SHOP_INFO = "shop_info";
	public static final String SHOP_GOODS = "shop_goods";
	public static final String SHOP_LOCAITON = "shop_location";
	public static final String COUPON = "coupon";

	/**
	 * Values for the line picture feature, its preview and its redo.
	 */
	public static final String LINE_PIC = "line_pic";
	public static final String LINE_PIC_PRE = "line_pic_preview";
	public static final String LINE_PIC_RED = "line_pic_redo";
}

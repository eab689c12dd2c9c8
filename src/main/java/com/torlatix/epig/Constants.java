/*
 * Holds shared constants: transparency and colour hex strings, text-size factors, sentinel indexes
 * for the favorites group, and the service host.
 */
package com.torlatix.epig;

public class Constants {
	public static final String _0_PERCENT_TRANSPARENCY_HEX_VALUE = "FF";
	public static final String _25_PERCENT_TRANSPARENCY_HEX_VALUE = "BF";
	public static final String _50_PERCENT_TRANSPARENCY_HEX_VALUE = "80";
	public static final String _75_PERCENT_TRANSPARENCY_HEX_VALUE = "40";

	public static final String HEX_VALUE_COLOR_BLACK = "000000";
	public static final String HEX_VALUE_COLOR_BROWN = "A52A2A";
	public static final String HEX_VALUE_COLOR_DARK_BLUE = "00008B";
	public static final String HEX_VALUE_COLOR_DARK_GOLDEN_ROD = "B8860B";
	public static final String HEX_VALUE_COLOR_DARK_GREEN = "006400";
	public static final String HEX_VALUE_COLOR_GREEN = "008000";
	public static final String HEX_VALUE_COLOR_LIGHT_SLATE_GRAY = "778899";
	public static final String HEX_VALUE_COLOR_MAROON = "800000";
	public static final String HEX_VALUE_COLOR_PURPLE = "800080";
	public static final String HEX_VALUE_COLOR_TEAL = "008080";
	public static final float TEXT_SIZE_SELECTION_DEFAULT = 1.0F;
	public static final float TEXT_SIZE_SELECTION_BIGGER = 1.1F;
	public static final float TEXT_SIZE_SELECTION_BIGGEST = 1.2F;
	/**
	 * ChannelsLab compares m3u indexes against this value, and on a match returns the favorites
	 * group instead of reading the playlist array.
	 */
	public static final int M3U_INDEX_FAVORITES = 171717;
	/**
	 * getGroupIndexByTitle returns this value in place of a list position when it is passed the
	 * favorites index.
	 */
	public static final int GROUP_INDEX_FAVORITES = 444444;
	public static final String URL_HOST = "https://www.listings-service.example";
}

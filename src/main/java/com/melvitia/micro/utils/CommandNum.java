/*
 * Holds integer IDs for screens and commands, each taken from a SerialGenerator sequence at class
 * initialization. View IDs come from one prefix and command IDs from another. Java runs these
 * static initializers top to bottom, so each field's value depends on its position in the call
 * order for its prefix. Because the fields are not compile-time constants, they cannot serve as
 * switch case labels, and other classes read them at run time rather than inlining them.
 */
package com.melvitia.micro.utils;

import com.melvitia.libary.util.SerialGenerator;

public class CommandNum {

	/**
	 * Prefix for the screen-ID series; every VIEW_ field uses it, and so do HOME_GO_GOOS_DETAIL
	 * and HOME_GO_GOOS_DETAIL_EX.
	 */
	private static final String SERIAL_NUMBER_VIEW = "serial_number_view";

	/**
	 * Prefix for the command-ID series, used by the CMD_, ME_GO_ fields and
	 * HOME_GO_FIXED_LOCATION.
	 */
	private static final String SERIAL_NUMBER_COMMOND = "serial_number_commond";

	/****************
	 * 页面ID生成
	 *******************/

	public static final int VIEW_MAIN_HOME = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	/**
	 * First access to any field here runs every initializer in the class at once, the command
	 * series included.
	 */
	public static final int VIEW_MAIN_STORE = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_MAIN_ME = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_MAIN_CART = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int HOME_GO_GOOS_DETAIL = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_FIXED_LOCATION = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_ADD_ADDRESS = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_SEARCH_FRG = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_ACCOUNT_BALANCE = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_GO_COUPON = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_GO_RECHAGE = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_GO_CHARGE_DETAIL = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_GO_SELECT_WAY = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_MANAGE_ADDRESS = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_PROMPTION_PRODUCT = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_SEE_MASSAGE = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_MONTH_CARD_ORDER = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_APPLICTION_DRAWBACK = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_GO_LOGIN = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_GO_INFORMATION = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_MODIF_NICKNAME = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_MONTH_CARD_ORDER_DETAIL = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_GO_COMM_ORDER = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_REGIEST = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_LOGIN = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_ORDINARY_ORDER_CONFIRM = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_GO_APLY_ORDER = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_GO_APLY_ORDER_TWO = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_COMM_ORDER_DETAIL = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_PLACE_MONTH_ORDER = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_SELECT_MONTH_TIME = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_ORDER_DRAW_BACK = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_SELECT_COUPON = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_GO_EVALUATE = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_SHOW_EVALUATE = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_GO_EVALUATE_LIST = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_GO_FEEDBACK = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_GO_HELP = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_GO_EXCHANGE = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_GO_ADS = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	/**
	 * Despite its HOME_ name, this takes the next number from the view series, after VIEW_GO_ADS.
	 */
	public static final int HOME_GO_GOOS_DETAIL_EX = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_GO_EXCHANGE_LISTVIEW = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_PLACE_ORDER_SUCCESS = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_SHOW_DRAWBACK_SUCCESS = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	public static final int VIEW_DRAWBACK_ORDER_INFO = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	/****************
	 * 消息ID生成
	 *******************/

	public static final int CMD_LOC = SerialGenerator.forPrefix(SERIAL_NUMBER_COMMOND).getSequence();

	/**
	 * The command series starts at CMD_LOC and continues independently of the view series above.
	 */
	public static final int ME_GO_MANGE_ADDRESS = SerialGenerator.forPrefix(SERIAL_NUMBER_COMMOND).getSequence();

	public static final int ME_GO_ACCOUNT_BALANCE = SerialGenerator.forPrefix(SERIAL_NUMBER_COMMOND).getSequence();

	public static final int ME_GO_MY_COUPON = SerialGenerator.forPrefix(SERIAL_NUMBER_COMMOND).getSequence();

	public static final int ME_GO_GENERA_ORDER = SerialGenerator.forPrefix(SERIAL_NUMBER_COMMOND).getSequence();

	public static final int ME_GO_MONTH_ORDER = SerialGenerator.forPrefix(SERIAL_NUMBER_COMMOND).getSequence();

	/**
	 * Although named HOME_, this draws from the command prefix, unlike HOME_GO_GOOS_DETAIL, which
	 * uses the view prefix.
	 */
	public static final int HOME_GO_FIXED_LOCATION = SerialGenerator.forPrefix(SERIAL_NUMBER_COMMOND).getSequence();

	public static final int CMD_TO_ADD_ADDRESS = SerialGenerator.forPrefix(SERIAL_NUMBER_COMMOND).getSequence();

	public static final int CMD_GO_SEARCH_FRG = SerialGenerator.forPrefix(SERIAL_NUMBER_COMMOND).getSequence();

	public static final int CMD_GO_RECHAGE = SerialGenerator.forPrefix(SERIAL_NUMBER_COMMOND).getSequence();

	public static final int CMD_GO_CONFIRM_MODIFY_NAME = SerialGenerator.forPrefix(SERIAL_NUMBER_COMMOND).getSequence();

	public static final int CMD_GO_REGISTER = SerialGenerator.forPrefix(SERIAL_NUMBER_COMMOND).getSequence();

	public static final int CMD_VIEW_REGIEST = SerialGenerator.forPrefix(SERIAL_NUMBER_COMMOND).getSequence();

	/**
	 * Though declared among the commands, this uses the view prefix, so it continues the view
	 * series after VIEW_DRAWBACK_ORDER_INFO. The command fields around it are unaffected.
	 */
	public static final int VIEW_ADDRESS_POI = SerialGenerator.forPrefix(SERIAL_NUMBER_VIEW).getSequence();

	/**
	 * Continues the command series directly after CMD_VIEW_REGIEST, since VIEW_ADDRESS_POI between
	 * them draws from the other prefix.
	 */
	public static final int CMD_EDIT_SHOPCART = SerialGenerator.forPrefix(SERIAL_NUMBER_COMMOND).getSequence();

	public static final int CMD_SELECT_DELIVERY_TIME_CENTER = SerialGenerator.forPrefix(SERIAL_NUMBER_COMMOND).getSequence();

	public static final int CMD_GO_GALLERY = SerialGenerator.forPrefix(SERIAL_NUMBER_COMMOND).getSequence();

	public static final int CMD_CALL_PHONE = SerialGenerator.forPrefix(SERIAL_NUMBER_COMMOND).getSequence();

	/**
	 * The last command ID; a new command added after it takes the next position in the command
	 * sequence without shifting earlier ones.
	 */
	public static final int CMD_TO_SHARE = SerialGenerator.forPrefix(SERIAL_NUMBER_COMMOND).getSequence();

}

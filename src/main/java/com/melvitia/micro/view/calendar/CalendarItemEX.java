/*
 * Adds an order state code to a cell; 9 means no code applied.
 */
package com.melvitia.micro.view.calendar;

public class CalendarItemEX extends CalendarItem {
    public int state = 9;

    public CalendarItemEX(){
        super();
    }
}

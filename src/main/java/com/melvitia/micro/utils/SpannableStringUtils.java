/*
 * Joins two strings into one SpannableString and styles only the second part. That part gets a
 * relative text size and, when a color string is given, a foreground color.
 */
package com.melvitia.micro.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

public class SpannableStringUtils {
    
    /**
     * 修改字体的大小和颜色
     * 
     * @param firstStr 第一段文字
     * @param secondStr 第二段文字
     * @param colorStr 文字的颜色 如#000000的色值
     * @param fontSize 文字的相对大小如0.5 代表字体在默认大小的基础上缩小一半
     */
    public static SpannableString changeSecondStrColorAndSize(String firstStr,
            String secondStr, String colorStr, float fontSize) {
        SpannableString spannableString = new SpannableString(firstStr+secondStr);
        // The span runs from the end of firstStr to the end of the text; for "Total " + "12" it
        // covers 6 to 8. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
        spannableString.setSpan(new RelativeSizeSpan(fontSize),
                firstStr.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // one without a leading #.
        if (CommonUtil.hasLength(colorStr)) {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(colorStr)),
					firstStr.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

}

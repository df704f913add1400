package com.briveren.fxtrader.common.util;

import java.util.Locale;
import java.util.ResourceBundle;

public class MessageResolver
{
    private static final ResourceBundle defaultBundle = ResourceBundle.getBundle("SystemMessage", NumberUtil.getLocale(0));

    private static final ResourceBundle traditionalBundle = ResourceBundle.getBundle("SystemMessage", NumberUtil.getLocale(1));

    private static final ResourceBundle simplifiedBundle = ResourceBundle.getBundle("SystemMessage", NumberUtil.getLocale(2));

    private static final ResourceBundle japaneseBundle = ResourceBundle.getBundle("SystemMessage", NumberUtil.getLocale(3));

    private static final ResourceBundle extraBundle = ResourceBundle.getBundle("SystemMessage", NumberUtil.getLocale(4));

    public MessageResolver()
    {
    }

    /**
     * This function is used to get text from the SystemMessage resource bundle with specified language option
     *
     * @param language language option
     * @param key      which key you want to find from properties
     * @return current text
     */
    public static String getMessageByType(int language, String key)
    {
        String finalMessage = "Unknown Message";
        if (language == 1)
        {
            finalMessage = NumberUtil.getResourceString(traditionalBundle, key);
        }
        else if (language == 2)
        {
            finalMessage = NumberUtil.getResourceString(simplifiedBundle, key);
        }
        else if (language == 3)
        {
            finalMessage = NumberUtil.getResourceString(japaneseBundle, key);
        }
        else
        {
            finalMessage = NumberUtil.getResourceString(defaultBundle, key);
        }
        return finalMessage;
    }

    /**
     * This function is used to get text from the SystemMessage resource bundle according to the current default locale.
     *
     * @param key which key you want to find from properties
     * @return current text
     */
    public static String getLocalizedMessage(String key)
    {
        String finalMessage = "Unknown Message";
        if (Locale.getDefault() == Locale.TRADITIONAL_CHINESE)
        {
            finalMessage = NumberUtil.getResourceString(traditionalBundle, key);
        }
        else if (Locale.getDefault() == Locale.SIMPLIFIED_CHINESE)
        {
            finalMessage = NumberUtil.getResourceString(simplifiedBundle, key);
        }
        else if (Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage()))
        {
            finalMessage = NumberUtil.getResourceString(japaneseBundle, key);
        }
        else if (Locale.getDefault() == UiConstants.LOCALE_VN)
        {
            finalMessage = NumberUtil.getResourceString(defaultBundle, key);
        }
        else
        {
            finalMessage = NumberUtil.getResourceString(defaultBundle, key);
        }
        return finalMessage;
    }
}

/*
 * Holds the framework's settings, loaded once by a lazily created singleton from
 * framework.properties as UTF-8. It also offers helpers used across the framework: trimmed
 * property lookup and listing by path, error methods that always throw RuntimeException, date and
 * number formatting, amounts in Chinese capital numerals, and reflective calls on a new bean.
 * Settings are read only in the constructor, so changes to the file are not seen after first use.
 */
package com.ralsarex.appframework.common;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * The framework's settings, read from framework.properties on the classpath (keys are paths such
 * as database/default), and its shared helpers.
 */
public class Common
{
    public static final String SETTINGS_FILE = "framework.properties";

    private static Common instance;

    private Properties settings = new Properties();

    public static synchronized Common getInstance()
    {
        // getInstance is synchronized, so concurrent first calls build only one instance.
        if (instance == null)
            instance = new Common();
        return instance;
    }

    private Common()
    {
        try
        {
            InputStream in = Common.class.getClassLoader().getResourceAsStream(SETTINGS_FILE);
            // A missing file leaves settings empty, so every lookup returns null or its default.
            if (in != null)
            {
                // Read through a UTF-8 reader; Properties.load on a bare stream would read
                // ISO-8859-1 instead.
                settings.load(new java.io.InputStreamReader(in, "UTF-8"));
                in.close();
            }
        }
        catch (Exception e)
        {
            // A read failure escapes the constructor, so getInstance throws and instance stays
            // null for the next call to try again.
            throw new RuntimeException("cannot read " + SETTINGS_FILE, e);
        }
    }

    public String getProperty(String path)
    {
        String value = settings.getProperty(path);
        // Trims surrounding whitespace, which Properties keeps at the end of a value.
        return value == null ? null : value.trim();
    }

    public String getProperty(String path, String def)
    {
        String value = getProperty(path);
        // The default applies only when the key is absent, not when its trimmed value is empty.
        return value == null ? def : value;
    }

    /**
     * The entries directly under path, by their last name.
     */
    public Map getProperties(String path)
    {
        Map map = new HashMap();
        String prefix = path + "/";
        for (Iterator it = settings.stringPropertyNames().iterator(); it.hasNext();)
        {
            String key = (String) it.next();
            // Only direct children are listed: for path database, database/default maps as
            // default, while database/a/b is skipped because another slash follows the prefix.
            if (key.startsWith(prefix) && key.indexOf('/', prefix.length()) < 0)
                map.put(key.substring(prefix.length()), getProperty(key));
        }
        return map;
    }

    public void error(String message)
    {
        throw new RuntimeException(message);
    }

    public void error(Exception e)
    {
        // A RuntimeException is rethrown as it is; a checked one is wrapped with its own message.
        if (e instanceof RuntimeException)
            throw (RuntimeException) e;
        throw new RuntimeException(e.getMessage(), e);
    }

    public void error(String message, Exception e)
    {
        throw new RuntimeException(message, e);
    }

    public String formatDecimal(String format, double value)
    {
        // A new DecimalFormat per call: format 0.00 gives 3.00 for 3.
        return new DecimalFormat(format).format(value);
    }

    public String getSysDate()
    {
        // A new SimpleDateFormat per call, so no formatter instance is shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public String getSysTime()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public Timestamp getCurrentTime()
    {
        return new Timestamp(System.currentTimeMillis());
    }

    /**
     * A date ("yyyy-MM-dd") or time ("yyyy-MM-dd HH:mm:ss") text in the given format.
     */
    public String decodeTimestamp(String format, String value)
    {
        // A value of ten characters or fewer is taken as a date and given midnight;
        // Timestamp.valueOf throws IllegalArgumentException for any other shape.
        return decodeTimestamp(format, Timestamp.valueOf(value.length() <= 10 ? value + " 00:00:00" : value));
    }

    public String decodeTimestamp(String format, Timestamp value)
    {
        return new SimpleDateFormat(format).format(value);
    }

    public String getStrByArray(String[] values)
    {
        StringBuffer sb = new StringBuffer();
        // Joined by commas with no spaces; an empty array gives an empty string.
        for (int i = 0; i < values.length; i++)
            sb.append(i == 0 ? "" : ",").append(values[i]);
        return sb.toString();
    }

    /**
     * DIGITS is indexed by a digit's value, UNITS by the digit's place within a group of four, and
     * SECTIONS by that group's number counted from the right.
     */
    private static final String DIGITS = "零壹贰叁肆伍陆柒捌玖";
    private static final String[] UNITS = { "", "拾", "佰", "仟" };
    private static final String[] SECTIONS = { "", "万", "亿", "万亿" };

    /**
     * An amount in Chinese capital numerals: 1234.5 gives 壹仟贰佰叁拾肆元伍角.
     */
    public String toChineseMoney(String value)
    {
        // Rounds half up to cents first, so 0.005 becomes 0.01; text that is not a number makes
        // new BigDecimal throw NumberFormatException.
        BigDecimal amount = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP);
        // The sign is taken after rounding, so -0.001 rounds to zero, has signum 0 and gets no
        // sign.
        String sign = amount.signum() < 0 ? "负" : "";
        // Works in whole cents of the absolute value: 1234.5 gives 123450 cents, yuan 1234, jiao 5
        // and fen 0.
        long cents = amount.abs().movePointRight(2).longValue();
        long yuan = cents / 100;
        int jiao = (int) (cents / 10 % 10), fen = (int) (cents % 10);
        StringBuffer sb = new StringBuffer();
        if (yuan > 0)
        {
            String digits = String.valueOf(yuan);
            boolean zero = false;
            for (int i = 0; i < digits.length(); i++)
            {
                // pos counts places from the right: in 1234 the 1 has pos 3 and takes UNITS[3].
                int pos = digits.length() - 1 - i, d = digits.charAt(i) - '0';
                if (d == 0)
                    zero = true;
                else
                {
                    // A run of zero digits before a nonzero one writes a single zero character:
                    // 10005 writes DIGITS[1], its section, one zero character, then DIGITS[5].
                    if (zero)
                        sb.append('零');
                    zero = false;
                    sb.append(DIGITS.charAt(d)).append(UNITS[pos % 4]);
                }
                // Ends a four-digit group with its section name unless all of the group's digits
                // are zero: 100000000 gets SECTIONS[2] after its 1, but no SECTIONS[1], since its
                // next four digits are 0000.
                if (pos % 4 == 0 && pos > 0 && !digits.substring(Math.max(0, i - 3), i + 1).matches("0+"))
                    sb.append(SECTIONS[pos / 4]);
            }
            sb.append('元');
        }
        // A whole amount returns here with the final suffix, and a zero yuan part becomes the
        // fixed zero text.
        if (jiao == 0 && fen == 0)
            return sign + (yuan == 0 ? "零元" : sb.toString()) + "整";
        // With no jiao but some fen after a nonzero yuan, a zero character fills the gap, as in
        // 12.05.
        if (jiao > 0)
            sb.append(DIGITS.charAt(jiao)).append('角');
        else if (yuan > 0)
            sb.append('零');
        if (fen > 0)
            sb.append(DIGITS.charAt(fen)).append('分');
        return sign + sb.toString();
    }

    public String[] getValues(Object value)
    {
        if (value == null)
            return new String[0];
        // A String[] is returned as the same array, not as a copy.
        if (value instanceof String[])
            return (String[]) value;
        return new String[] { value.toString() };
    }

    public String getStackTrace(Throwable e, int maxLength)
    {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        String trace = sw.toString();
        // Cuts the trace at maxLength characters; a shorter trace is returned whole.
        return trace.length() > maxLength ? trace.substring(0, maxLength) : trace;
    }

    /**
     * Calls methodName on a new instance of className; a null type stands for the class of the
     * argument at that place.
     */
    public Object callBean(String className, String methodName, Object[] args, Class[] types) throws Exception
    {
        Class cls = Class.forName(className);
        Class[] paramTypes = new Class[types.length];
        // A null type takes the argument's runtime class, and getMethod matches parameter types
        // exactly, so the method must be declared with exactly that class.
        for (int i = 0; i < types.length; i++)
            paramTypes[i] = types[i] != null ? types[i] : args[i].getClass();
        Method method = cls.getMethod(methodName, paramTypes);
        // Each call invokes on a fresh instance made through the public no-argument constructor,
        // so no state carries over between calls.
        return method.invoke(cls.newInstance(), args);
    }
}

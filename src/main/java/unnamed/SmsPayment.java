/*
 * Turns a requested charge amount into the fields of one SMS billing order. createOrder validates
 * the ids and the amount. buildOrder then reads a UTF-8 key/value resource, decodes the list of
 * billing codes, keeps the codes whose listed amount equals the request and picks one at random.
 * buildOrderFields reads the destination, description, short-code flag, channel and free-number
 * entries from the same text and assembles six strings, which createOrder copies into a
 * ChargeInfo. The resource is read again for every order; nothing is kept between calls.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

public final class SmsPayment
{
    private static final Random random = new Random();

    /**
     * Throws IllegalArgumentException when no entry matches the amount or the resource cannot be
     * read; a non-numeric amount inside an entry escapes as NumberFormatException. Example: a
     * decoded list "A1|10;B2|20;C3|10" with ch 10 keeps A1 and C3 and picks one of them.
     */
    private static String[] buildOrder(String cpId, String gameId, String actionId, String modelId, int ch)
        throws IllegalArgumentException
    {
        try
        {
            String config = readConfig();
            String codes = findConfigValue(config, "DJSMSCode3");
            boolean flag = false;
            Vector vector = null;
            if(codes != null && codes.length() != 0)
            {
                String decoded = shiftCharacters(codes);
                String entries[] = split(decoded, ";");
                vector = new Vector();
                // Each entry is "code|amount"; keep the codes whose amount matches
                for(int i = 0; i < entries.length; i++)
                {
                    int j = entries[i].indexOf("|");
                    // A missing separator gives -1 and a leading one gives 0, and both skip the
                    // entry, so empty strings produced by split are ignored.
                    if(j <= 0)
                        continue;
                    String entryCode = entries[i].substring(0, j);
                    if(ch == Integer.parseInt(entries[i].substring(j + 1)))
                    {
                        flag = true;
                        vector.addElement(entryCode);
                    }
                }
            }
            if(!flag)
                throw new IllegalArgumentException("\u5FC5\u987B\u63D0\u4F9B\u81F3\u5C11\u4E00\u4E2A\u6536\u8D39\u4EE3\u7801\uFF01");
            if(!flag)
                return null;
            String chosen = (String)vector.elementAt(randomIndex(vector.size()));
            // The price passed on is the requested amount itself, not a value read from the entry.
            return buildOrderFields(config, chosen, String.valueOf(ch), cpId, gameId, actionId, modelId);
        }
        catch(IOException io)
        {
            io.printStackTrace();
            throw new IllegalArgumentException("\u672A\u627E\u5230\u6536\u8D39\u4EE3\u7801\uFF01");
        }
    }

    /**
     * Returns, in this order, the destination, the message body, the price, the description with
     * the first #MONEY# replaced by the price, the literal type "2", and the free number.
     */
    private static String[] buildOrderFields(String config, String code, String price, String cpId, String gameId, String actionId, String modelId)
    {
        String dest = shiftCharacters(findConfigValue(config, "DJSMSDest3"));
        String desc = findConfigValue(config, "DJSMSDesc3");
        StringBuffer stringbuffer = new StringBuffer();
        String placeholder = "#MONEY#";
        int i = desc.indexOf(placeholder);
        if(i != -1)
        {
            stringbuffer.append(desc.substring(0, i));
            stringbuffer.append(price);
            stringbuffer.append(desc.substring(i + placeholder.length()));
            desc = stringbuffer.toString();
        }
        String one = "1";
        // Only the exact value "1" selects the compact body: the code plus a five-character
        // base-62 form of cpId, gameId and channel. Anything else, including a missing key,
        // appends all four ids and the channel as plain text.
        boolean flag = one.equals(findConfigValue(config, "DJSMSShortCode3"));
        String channel = shiftCharacters(findConfigValue(config, "DJSMSChan3"));
        String content;
        if(flag)
            content = (new StringBuffer()).append(code).append(encodeChannel(cpId, gameId, channel)).toString();
        else
            content = (new StringBuffer()).append(code).append(cpId).append(gameId).append(actionId).append(modelId).append(channel).toString();
        String free = shiftCharacters(findConfigValue(config, "DJSMSFree3"));
        return (new String[] {
            dest, content, price, desc, "2", free
        });
    }

    public static ChargeInfo createOrder(String cpId, String gameId, String actionId, String modelId, int ch)
        throws IllegalArgumentException
    {
        validateArguments(cpId, gameId, actionId, modelId, ch);
        ChargeInfo chargeinfo = new ChargeInfo();
        // The defaults "00" and "000" have the lengths that validateArguments demands when these
        // ids are given.
        String fields[] = buildOrder(cpId, gameId, actionId != null ? actionId : "00", modelId != null ? modelId : "000", ch);
        chargeinfo.chargeNumber = fields[0];
        chargeinfo.chargeContent = fields[1];
        // The price field is String.valueOf(ch), so chargeCount works out to ch divided by itself,
        // which is 1 for any valid amount.
        chargeinfo.chargePrice = Integer.parseInt(fields[2]);
        chargeinfo.chargeTip = fields[3];
        chargeinfo.chargeCount = ch / chargeinfo.chargePrice;
        String two = "2";
        // buildOrderFields always puts "2" in this slot, so the free number and a copy of the
        // charge content are always set.
        if(two.equals(fields[4]))
        {
            chargeinfo.freeNumber = fields[5];
            chargeinfo.freeContent = chargeinfo.chargeContent;
            chargeinfo.flag = true;
        }
        return chargeinfo;
    }

    private static boolean isNumeric(String s)
    {
        try
        {
            Integer.parseInt(s);
        }
        catch(Exception exception)
        {
            return false;
        }
        return true;
    }

    /**
     * Accepts a cpId and gameId of exactly three parseable characters, an optional two-character
     * actionId and three-character modelId, and an even amount from 2 to 30.
     */
    private static void validateArguments(String cpId, String gameId, String actionId, String modelId, int ch)
        throws IllegalArgumentException
    {
        if(cpId == null || gameId == null || cpId.length() != 3 || gameId.length() != 3 || !isNumeric(cpId) || !isNumeric(gameId))
            throw new IllegalArgumentException("\u65E0\u6548\u5382\u5546\u3001\u6E38\u620FID\uFF01");
        if(actionId != null && (actionId.length() != 2 || !isNumeric(actionId)))
            throw new IllegalArgumentException("\u65E0\u6548\u52A8\u4F5CID\uFF01");
        if(modelId != null && (modelId.length() != 3 || !isNumeric(modelId)))
            throw new IllegalArgumentException("\u65E0\u6548\u673A\u578BID\uFF01");
        if(ch <= 0 || ch > 30)
            throw new IllegalArgumentException("\u65E0\u6548\u8BA1\u8D39\u91D1\u989D\uFF01");
        if(ch % 2 != 0)
            throw new IllegalArgumentException("\u65E0\u6548\u8BA1\u8D39\u91D1\u989D\uFF01");
        else
            return;
    }

    /**
     * The stream is closed in the finally block even when reading fails. Carriage returns become
     * spaces, so CRLF lines end in a space, which the trim in findConfigValue removes.
     */
    private static String readConfig()
        throws IOException
    {
        StringBuffer stringbuffer = new StringBuffer();
        InputStream inputstream = null;
        try
        {
            inputstream = new Object().getClass().getResourceAsStream("/dcn.bin");
            // Collect all bytes before decoding UTF-8
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte chunk[] = new byte[512];
            int read;
            while((read = inputstream.read(chunk)) > 0)
                bytes.write(chunk, 0, read);
            stringbuffer.append(new String(bytes.toByteArray(), "UTF-8"));
        }
        finally
        {
            if(inputstream != null)
                inputstream.close();
        }
        return stringbuffer.toString().replace('\r', ' ');
    }

    // Returns the text after ':' on the first line starting with the key
    private static String findConfigValue(String config, String key)
    {
        // Only lines ended by a newline are examined, so a key on a final unterminated line yields
        // null. A matching line without ':' is returned whole, because indexOf gives -1 and the
        // substring then starts at 0.
        int start = 0;
        int end = config.indexOf("\n");
        for(; end > 0; end = config.indexOf("\n", start))
        {
            String line = config.substring(start, end).trim();
            if(line.startsWith(key))
                return line.substring(line.indexOf(':') + 1);
            start = end + 1;
        }

        return null;
    }

    /**
     * Keeps empty fields, including a trailing one: split("a;;b;", ";") gives "a", "", "b", "".
     */
    private static String[] split(String s, String separator)
    {
        Vector vector = new Vector();
        int i = 0;
        int j = separator.length();
        while(s.indexOf(separator, i) >= i)
        {
            int k = s.indexOf(separator, i);
            if(k == i)
                vector.addElement("");
            else
                vector.addElement(s.substring(i, k));
            i = k + j;
        }
        if(i < s.length())
            vector.addElement(s.substring(i));
        else
            vector.addElement("");
        String parts[] = new String[vector.size()];
        vector.copyInto(parts);
        return parts;
    }

    // Drops the last character and rotates digits and upper-case letters back
    private static String shiftCharacters(String s)
    {
        // Digits and capitals move back three places within their own range and wrap around:
        // '3'-'9' become '0'-'6', '0'-'2' become '7'-'9', 'D'-'Z' become 'A'-'W' and 'A'-'C'
        // become 'X'-'Z'. Other bytes pass through unchanged. The last character is dropped first,
        // so an input of length 1 yields an empty string.
        s = s.substring(0, s.length() - 1);
        byte source[] = s.getBytes();
        byte result[] = new byte[source.length];
        for(int i = 0; i < source.length; i++)
        {
            byte value = source[i];
            if(value >= 48 && value <= 57)
                value += value <= 50 ? 7 : -3;
            else
            if(value >= 65 && value <= 90)
                value += value <= 67 ? 23 : -3;
            result[i] = value;
        }

        return new String(result);
    }

    // Base-62 encodes the joined ids, left-padded with '0' to 5 characters
    private static String encodeChannel(String cpId, String gameId, String channel)
    {
        int number;
        int padding;
        String joined = (new StringBuffer()).append(cpId).append(gameId).append(channel).toString();
        // 916132831 is 62^5 minus 1, the largest number that five base-62 digits can hold, so the
        // padding below is never negative.
        if((number = Integer.parseInt(joined)) > 916132831)
            throw new IllegalArgumentException((new StringBuffer("cpId:")).append(cpId).append("gameId:").append(gameId).append("channelId:").append(channel).append(", too large! unsupports!@_@").toString());
        byte digits[] = new byte[200];
        int j = 0;
        // Digits come out least significant first, as '0'-'9', then 'A'-'Z', then 'a'-'z'.
        // Example: 62 gives '0' and then '1', which reverse to "10" and are padded to "00010".
        do
        {
            int k = number % 62;
            byte digit;
            if(k >= 10 && k < 36)
                digit = (byte)(k - 10 + 65);
            else
            if(k >= 36 && k < 62)
                digit = (byte)(k - 36 + 97);
            else
                digit = (byte)(k - 0 + 48);
            digits[j++] = digit;
            if(number >= 62)
            {
                number = (number - k) / 62;
            } else
            {
                // The buffer holds zero bytes after the digits. Every digit byte is positive
                // ASCII, so reversePositiveBytes keeps just the digits, in reading order.
                String encoded = new String(reversePositiveBytes(digits));
                if((padding = 5 - encoded.length()) == 0)
                    return encoded;
                StringBuffer stringbuffer = new StringBuffer();
                for(int l = 0; l < padding; l++)
                    stringbuffer.append('0');

                stringbuffer.append(encoded);
                return stringbuffer.toString();
            }
        } while(true);
    }

    /**
     * A negative random int has its sign flipped, and the remainder by the vector size then gives
     * the index.
     */
    private static int randomIndex(int i)
    {
        int j = random.nextInt();
        if(j < 0)
            j *= -1;
        return j %= i;
    }

    /**
     * Counts the positive bytes, reverses the array and returns its last that-many bytes. The
     * result holds exactly those bytes only when they form a prefix of the input, as they do in
     * encodeChannel.
     */
    private static byte[] reversePositiveBytes(byte source[])
    {
        byte reversed[] = new byte[source.length];
        int i = 0;
        for(int j = 0; j < source.length; j++)
        {
            byte value = source[j];
            if(value > 0)
                i++;
            reversed[source.length - j - 1] = value;
        }

        byte result[] = new byte[i];
        for(int k = 0; k < i; k++)
            result[k] = reversed[reversed.length - i + k];

        return result;
    }
}

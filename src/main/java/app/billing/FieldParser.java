package app.billing;

/**
 * Reads text as records (lines) of fields split by a separator (';' by default).
 */
public class FieldParser {
    public static final char SEPARATOR = ';';

    private final String text;
    private final char separator;
    private int line = 0;      // number of the current record, from 1
    private int nextStart = 0; // start of the line after the current record
    private int recordEnd = 0; // end of the current record
    private int position = 0;  // start of the next field

    public FieldParser(String text) {
        this(text, SEPARATOR);
    }

    public FieldParser(String text, char separator) {
        this.text = text;
        this.separator = separator;
    }

    /**
     * Go to the next record; blank lines are skipped.
     * @return False at the end of the text.
     */
    public boolean advance() {
        while (nextStart < text.length()) {
            int start = nextStart;
            int end = text.indexOf('\n', start);
            if (end < 0)
                end = text.length();
            nextStart = end + 1;
            line++;
            if (end > start && text.charAt(end - 1) == '\r')
                end--;
            if (text.substring(start, end).trim().length() > 0) {
                position = start;
                recordEnd = end;
                return true;
            }
        }
        position = recordEnd = text.length();
        return false;
    }

    /**
     * @return True if the current record has a field left.
     */
    public boolean hasNext() {
        return position < recordEnd;
    }

    /**
     * @return The next field of the current record.
     * @throws ParseException if the record has none left.
     */
    public String next() {
        String field = peek();
        if (field == null)
            throw new ParseException(this, "Field expected.");
        position += field.length() + 1;
        if (position > recordEnd)
            position = recordEnd;
        return field;
    }

    /**
     * @return The next field without taking it, or null.
     */
    public String peek() {
        if (!hasNext())
            return null;
        int end = text.indexOf(separator, position);
        if (end < 0 || end > recordEnd)
            end = recordEnd;
        return text.substring(position, end);
    }

    /**
     * @return The first field of the record: its kind.
     */
    public String getKey() {
        return next();
    }

    public static int getLine(FieldParser p) {
        return p.line;
    }

    public static String getText(FieldParser p) {
        return p.text;
    }

    public static int getPosition(FieldParser p) {
        return p.position;
    }
}

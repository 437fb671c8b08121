/*
 * Unchecked exception whose message gives the parser's line and about ten characters around its
 * position, clamped to the text bounds.
 */
package app.billing;

public class ParseException extends RuntimeException {
    public ParseException(FieldParser p, String s) {
        super("Parse error at line "
                + FieldParser.getLine(p)
                + ", around \""
                + FieldParser.getText(p).substring(
                        Math.max(0, FieldParser.getPosition(p) - 5), Math.min(FieldParser.getText(p).length(),
                                FieldParser.getPosition(p) + 5)) + "\". " + s);
    }
}

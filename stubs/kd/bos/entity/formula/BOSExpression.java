/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.entity.formula;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BOSExpression {

    /** Quoted texts and numbers are passed over; a name followed by "(" is a function, not a variable. */
    private static final Pattern TOKEN = Pattern.compile("'[^']*'|\"[^\"]*\"|\\d[\\w.]*|([A-Za-z_]\\w*(?:\\.\\w+)*)(\\s*\\()?");

    private final String expression;

    public BOSExpression(String expression) {
        this.expression = expression;
    }

    /** The variable names in the expression. */
    public Set<String> getVars() {
        Set<String> vars = new LinkedHashSet<>();
        Matcher m = TOKEN.matcher(expression == null ? "" : expression);
        while (m.find()) {
            if (m.group(1) != null && m.group(2) == null) {
                vars.add(m.group(1));
            }
        }
        return vars;
    }
}

/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.entity.botp;

/** A calculation formula, read from its JSON form (an indicator's calformulajson). */
public class CRFormula {

    private String expression;

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}

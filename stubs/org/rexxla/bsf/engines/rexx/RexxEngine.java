package org.rexxla.bsf.engines.rexx;

import groovy.lang.GroovyShell;

import org.apache.bsf.BSFException;
import org.apache.bsf.util.BSFEngineImpl;

/**
 * Stands in for ooRexx's BSF engine (a native bridge no registry serves), which BSF's own
 * Languages.properties names for the language "rexx". A statement is evaluated as an expression
 * by Groovy, so "3*4" answers 12; one Groovy cannot evaluate fails as a BSFException.
 */
public class RexxEngine extends BSFEngineImpl {

    /** BSFEngineImpl.apply comes here too. */
    public Object eval(String source, int lineNo, int columnNo, Object expr) throws BSFException {
        try {
            return new GroovyShell().evaluate(expr.toString());
        } catch (Exception ex) {
            throw new BSFException(BSFException.REASON_EXECUTION_ERROR, ex.toString(), ex);
        }
    }

    public Object call(Object object, String name, Object[] args) throws BSFException {
        throw new BSFException(BSFException.REASON_UNSUPPORTED_FEATURE, "call is not supported");
    }
}

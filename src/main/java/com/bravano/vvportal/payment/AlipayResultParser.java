package com.bravano.vvportal.payment;

/**
 * Reads the result that Alipay's PayTask.pay returns, resultStatus={..};memo={..};result={..}:
 * the status says how the payment ended ("9000" paid, "8000" waiting for confirmation).
 */
public class AlipayResultParser {

    private String resultStatus;

    /** A null or malformed result leaves the status null, which reads as not paid. */
    public AlipayResultParser(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}

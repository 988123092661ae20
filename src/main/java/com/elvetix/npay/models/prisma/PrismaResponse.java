package com.elvetix.npay.models.prisma;

import java.util.HashMap;
import java.util.Map;

/**
 * No serialization annotations, so any mapping by field name depends on these exact spellings,
 * including upper-case OUT; the camel-case accessor names do not affect it.
 */
public class PrismaResponse {

    /**
     * All values, including date and dt_next_attempt, are kept as raw strings; nothing here parses
     * or validates them.
     */
    private String date;
    private String vc_msisdn;
    private String b_status;
    private String dt_next_attempt;
    private String OUT;

    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The date
     */
    public String getDate() {
        return date;
    }

    /**
     * @param date The date
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * @return The vcMsisdn
     */
    public String getVcMsisdn() {
        return vc_msisdn;
    }

    /**
     * @param vcMsisdn The vc_msisdn
     */
    public void setVcMsisdn(String vcMsisdn) {
        this.vc_msisdn = vcMsisdn;
    }

    /**
     * @return The bStatus
     */
    public String getBStatus() {
        return b_status;
    }

    /**
     * @param bStatus The b_status
     */
    public void setBStatus(String bStatus) {
        this.b_status = bStatus;
    }

    /**
     * @return The dtNextAttempt
     */
    public String getDtNextAttempt() {
        return dt_next_attempt;
    }

    /**
     * @param dtNextAttempt The dt_next_attempt
     */
    public void setDtNextAttempt(String dtNextAttempt) {
        this.dt_next_attempt = dtNextAttempt;
    }

    /**
     * @return The OUT
     */
    public String getOUT() {
        return OUT;
    }

    /**
     * @param OUT The OUT
     */
    public void setOUT(String OUT) {
        this.OUT = OUT;
    }
}

/*
 * A bean carrying three strings: a company id, a device identifier and a card id. Each has a
 * getter and a setter, nothing is checked, and unset fields stay null.
 */
package com.work.api.open.model;

import com.http.network.model.RequestWork;

/**
 * A card or QR code tapped on the machine.
 */
public class UpdateRegularInfoStatusByMachineReq extends RequestWork {
    private String companyId;
    private String imei;
    private String cardId;

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }
}

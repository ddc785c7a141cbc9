/*
 * Ticket response for the web SDK holding a single ticket string.
 */
package com.rennorel.android.biz.server.model;

import com.rennorel.android.core.http.BaseModel;

/**
 * h5 sdk ticket (subscribe/h5/getSdkTicket)
 */
public class WSTicketModel extends BaseModel {
    public String ticket;
}

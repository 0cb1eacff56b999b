/*
 * Four kinds of recommendation entries: received or sent recommendations, and pending received or
 * sent invitations.
 */
package com.sybevel.modon.model;

public enum RecommendationTypes {
    RECEIVED_RECOMMENDATION, SENT_RECOMMENDATION, PENDING_RECEIVED_INVITATION, PENDING_SENT_INVITATION
}

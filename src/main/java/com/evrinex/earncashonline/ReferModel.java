package com.evrinex.earncashonline;

// One row of the invite history, Users/<uid>/invites/<key>.
public class ReferModel {
    private String email, date, status;

    public ReferModel() {
    }

    public String getEmail() {
        return email;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }
}

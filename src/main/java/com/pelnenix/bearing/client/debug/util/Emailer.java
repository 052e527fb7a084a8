package com.pelnenix.bearing.client.debug.util;

import android.content.Intent;

/**
 * An email with a subject and a plain text body, for the user to send with an email app.
 */
public class Emailer {
    private final String subject;
    private final String body;

    public Emailer(String subject, String body) {
        this.subject = subject;
        this.body = body;
    }

    public Intent getIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }
}

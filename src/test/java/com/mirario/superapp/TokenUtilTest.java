/*
 * Checks TokenUtil.isExpired on tokens from GuideActivityTest.jwt and on malformed strings.
 */
package com.mirario.superapp;

import static com.mirario.superapp.GuideActivityTest.jwt;
import static com.mirario.superapp.GuideActivityTest.nowSeconds;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import mirario.TokenUtil;

import org.junit.Test;

public class TokenUtilTest {

    @Test
    public void expiryRules() {
        assertTrue("exp within the margin", TokenUtil.isExpired(jwt(nowSeconds() + 300), 600000L));
        assertTrue("exp past", TokenUtil.isExpired(jwt(nowSeconds() - 10), 0L));
        assertFalse("exp far ahead", TokenUtil.isExpired(jwt(nowSeconds() + 86400), 600000L));
        // With no dot, split returns one part, so index 1 throws and the catch reports expired;
        // "%%%" fails Base64 decoding in the same way.
        assertTrue("unreadable payload", TokenUtil.isExpired("not-a-jwt", 0L));
        assertTrue("payload not base64", TokenUtil.isExpired("a.%%%.c", 0L));
    }
}

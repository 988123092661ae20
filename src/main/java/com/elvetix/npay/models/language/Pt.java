package com.elvetix.npay.models.language;

/**
 * A service's name and description in one language; the same fields as Es.
 */
public class Pt extends Es {
}

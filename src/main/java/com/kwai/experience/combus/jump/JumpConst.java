/*
 * Shared jump constants: the URI scheme and the intent extra key that carries the jump URI.
 */
package com.kwai.experience.combus.jump;

public interface JumpConst {

    final static String JUMP_SCHEME = "episode";
    final static String EXTRA_JUMP_URI = "EXTRA_JUMP_URI";

}

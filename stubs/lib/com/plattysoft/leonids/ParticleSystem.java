package com.plattysoft.leonids;

/**
 * Replacement for the Leonids particle library (not served by any registry here): the app only
 * declares fields of this type and never creates one.
 */
public class ParticleSystem {
}

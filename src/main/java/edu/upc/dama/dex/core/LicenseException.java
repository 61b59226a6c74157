/*
 * Unchecked exception whose message is prefixed with "License exception: ".
 */
package edu.upc.dama.dex.core;

public class LicenseException extends RuntimeException {

    public LicenseException(String message) {
        super("License exception: " + message);
    }

}

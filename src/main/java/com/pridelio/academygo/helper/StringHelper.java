package com.pridelio.academygo.helper;

import java.util.UUID;

public class StringHelper {
    /**
     * A new random id, used as a primary key (a copied question gets a fresh one).
     */
    public static String generateId() {
        return UUID.randomUUID().toString();
    }
}

/*
 * Stand-in for the org.kroz.activerecord ORM, which no registry serves (see ActiveRecordBase):
 * the checked exception of every database operation.
 */
package org.kroz.activerecord;

public class ActiveRecordException extends Exception {

    public ActiveRecordException(String message) {
        super(message);
    }

    public ActiveRecordException(String message, Throwable cause) {
        super(message, cause);
    }
}

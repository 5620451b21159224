// Stand-in for the company's repackaged download library (com.renranex.kputils): the error of its
// download records.
package com.renranex.kputils.ex;

public class DbException extends Exception {
    public DbException(String message) {
        super(message);
    }
}

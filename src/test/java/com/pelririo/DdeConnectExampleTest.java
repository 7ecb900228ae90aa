/*
 * Runs DdeConnectExample.main in this JVM with System.out captured and expects exactly one line
 * reporting that the connect call returned false.
 */
package com.pelririo;

import static org.junit.Assert.*;

import java.io.*;
import org.junit.Test;

/** DdeConnectExample through the Coroutine stand-in: ddeConnect to FMCLIENT/SENDFAX finds no connection. */
public class DdeConnectExampleTest
{
    @Test
    public void connectReportsNoConnection() throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b, true));
        try {
            DdeConnectExample.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // lineSeparator is needed because println ends the line with the platform separator.
        assertEquals("ddeConnect(FMCLIENT, SENDFAX): false" + System.lineSeparator(), b.toString());
    }
}

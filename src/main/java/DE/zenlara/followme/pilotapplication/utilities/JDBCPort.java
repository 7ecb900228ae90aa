/*
 * Opens a JDBC connection from settings in jdbc.properties and runs one SELECT, returning its rows
 * as column vectors. query opens the connection itself when none is held. After reading every row
 * it closes the result set, statement and connection and deregisters the driver, so JDBCServer
 * creates a fresh instance per request. Failures are printed, and the caller gets a null result.
 */
package DE.zenlara.followme.pilotapplication.utilities;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

public class JDBCPort {
    Connection sqlcon;
    Driver d;

    public void open() {
	
	Object driver=null;
	Properties props = new Properties();
	// Fallback settings, used only for keys the properties file leaves out. If the file itself
	// cannot be opened, the exception ends open before any connection is made and sqlcon stays
	// null.
	String davDriver="sun.jdbc.odbc.JdbcOdbcDriver";
	String davDbUrl="jdbc:odbc:JDBCTest";
	String davDbUser="";
	String davDbPass="";
	try {
	    FileInputStream fis = new FileInputStream("jdbc.properties");
	    props.load(fis);
	    fis.close();
	    if (props.getProperty("DBDriver") != null) davDriver = props.getProperty("DBDriver");
	    if (props.getProperty("DBName") != null) davDbUrl = props.getProperty("DBName");
	    if (props.getProperty("DBUser") != null) davDbUser = props.getProperty("DBUser");
	    if (props.getProperty("DBPass") != null) davDbPass = props.getProperty("DBPass");
	    // The driver instance is kept in d so query can deregister it after closing the
	    // connection.
	    d = (Driver)Class.forName(davDriver).newInstance();
	    System.out.println("Driver loaded");
	    sqlcon = DriverManager.getConnection(davDbUrl, davDbUser, davDbPass);
	    System.out.println("Connection established");
	    SQLWarning stmm = (SQLWarning)sqlcon.getWarnings();
	    System.out.println("Warnings got");
	    if (stmm==null) System.out.println("No Warnings");
	    while(stmm!=null) {
		System.out.println("Warning: " + stmm);
		stmm=stmm.getNextWarning();
	    }
	}
	catch(Exception e){
	    System.out.println(e);
	    e.printStackTrace();
	}
    }

    public Vector[] query(String q) {
	Vector[] result = null;
	Object sq = null;
	Object sq2 = null;
	StringBuffer sb = new StringBuffer();
	Statement stmt = null;
	ResultSet rs = null;
	// If open failed, sqlcon is still null, so createStatement below throws and the catch turns
	// that into a null result.
	if (sqlcon==null) open();
	try{
	    stmt = (Statement)sqlcon.createStatement();
	    System.out.println("Statement created");
	    rs = (ResultSet)stmt.executeQuery(q);
	    System.out.println("Query executed");
	    ResultSetMetaData rmd = (ResultSetMetaData)rs.getMetaData();
	    System.out.println("Results received");
	    int columns = rmd.getColumnCount();
	    System.out.println("Columns counted (" + columns + ")");
	    String[] labels = new String[columns];
	    Vector[] results = new Vector[columns];
	    // Each column vector starts with the column label, followed by the values of all rows
	    for(int i=1; i<= columns; i++) {
		labels[i-1] = rmd.getColumnLabel(i);
		results[i-1] = new Vector();
		results[i-1].addElement(labels[i-1]);
	    }
	    // Example: two columns and three rows give two vectors of four elements each, with the
	    // label at index 0 and the row values at 1 to 3. An SQL NULL is stored as null.
	    while(!(rs.next()==false)) {
		System.out.println("Writing Record ");
		for(int i=1; i<= columns; i++) {
		    results[i-1].addElement(rs.getString(i));
		}
	    }
	    System.out.println("Data received");
	    rs.close();
	    System.out.println("Results closed");
	    stmt.close();
	    System.out.println("Statement closed");
	    sqlcon.close();
	    System.out.println("Connection closed");
	    DriverManager.deregisterDriver(d);
	    System.out.println("Driver deregistered");
	    return results;
	}
	catch(Exception e){
	    System.out.println(e);
	    e.printStackTrace();
	    try { if (rs != null) rs.close(); } catch (Exception ex) {}
	    try { if (stmt != null) stmt.close(); } catch (Exception ex) {}
	    try { if (sqlcon != null) sqlcon.close(); } catch (Exception ex) {}
	    sqlcon = null;
	}
	return result;
    }

}

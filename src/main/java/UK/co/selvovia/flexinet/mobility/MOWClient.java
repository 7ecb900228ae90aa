/*
 * Builds the client-side binder chain and gives access to the trader through FNetTest. init makes
 * a BiCache the top binder and hands it a Choice that routes by name prefix: "green" goes to Green
 * for both generating and resolving, and "blue" goes to a BlueResolver that resolves back through
 * the top binder.
 */
package UK.co.selvovia.flexinet.mobility;

import UK.co.selvovia.flexinet.Copyright;
import UK.co.selvovia.flexinet.basecomms.binders.bicache.BiCache;
import UK.co.selvovia.flexinet.basecomms.binders.choice.Choice;
import UK.co.selvovia.flexinet.core.naming.Binder;
import UK.co.selvovia.flexinet.mobility.binders.BlueResolver;
import UK.co.selvovia.flexinet.rex.binders.green.Green;
import UK.co.selvovia.flexinet.test.FNetTest;
import UK.co.selvovia.flexinet.trivtrader.FNetTrader;

/**
 * Client-side setup of the MOW binders and access to the trader.
 */

public class MOWClient{

    private static  Binder top;

        static{
                // Runs once when the class is loaded, before init or getTrader can run.
                Copyright.echo();
        }

        static private final boolean useFNetTest=true;

        /**
         * Each call builds a fresh chain and replaces top; Green and BlueResolver are given the
         * top binder before BiCache itself is initialized.
         */
        public static Binder init(){
                // BiCache is the top-level binder
                top=new BiCache();

                BlueResolver resolver=new BlueResolver(top);
                Green green = new Green();

                // Choice selects the generator/resolver by name prefix
                Choice choice = new Choice();
                choice.setGenerator("green", green);
                choice.setResolver("blue", resolver);
                choice.setResolver("green", green);

                green.init(top);
                // BiCache delegates to choice
                ((BiCache)top).init(choice, choice);

                return top;

        }//init

  public static FNetTrader getTrader() {
        // FNetTest is initialized with MOWClient's Class object on every call, cached in
        // mowClientClass after the first lookup.
        FNetTest.init(MOWClient.mowClientClass != null? MOWClient.mowClientClass:(MOWClient.mowClientClass =
        MOWClient.classForName("UK.co.selvovia.flexinet.mobility.MOWClient")));
      return FNetTest.getTrader();
   } //getTrader


    static Class mowClientClass;

    static Class classForName(String name){ try{ return Class.forName(name); }catch(ClassNotFoundException e){throw new
    NoClassDefFoundError(e.getMessage());} } //classNotFound



}//class MOWClient

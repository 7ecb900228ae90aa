package UK.co.selvovia.flexinet.test;

/** The declared exception of Calc.refuse. */
public class Refused extends Exception
{
    public String why;
}

package UK.co.selvovia.flexinet.test;

/** A remote interface for the call tests. */
public interface Calc
{
    int add(int a, int b);
    String[] split(String s);
    double half(long v);
    Object echo(Object o);
    void refuse(String why) throws Refused;
    void crash();
    void nothing();
}

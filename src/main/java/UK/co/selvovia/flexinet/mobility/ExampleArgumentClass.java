package UK.co.selvovia.flexinet.mobility;

/**
 * Example argument type for Cluster.init.
 */
public class ExampleArgumentClass{}

package UK.co.selvovia.flexinet.util.properties;

/**
 * Marks a binder that can be made from properties alone. By convention the
 * class has a static method <code>uniformCreate(FlexiProps)</code>.
 */

public interface UniformStartup
{
}

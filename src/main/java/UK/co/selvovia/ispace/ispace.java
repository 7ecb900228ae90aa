package UK.co.selvovia.ispace;

/** 
  * Entry point for the ispace package. Currently does nothing.
  */
public class ispace
{
    /**
      * @param args is ignored
      */
    public static void main(String[] args) 
    {
    }
}

package UK.co.selvovia.flexinet.mobility;

 /**
  * A superclass of all non-failure restarts.
  */
  		
public class NonFailureRestart extends MOWException{
}

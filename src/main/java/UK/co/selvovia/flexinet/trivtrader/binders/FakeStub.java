package UK.co.selvovia.flexinet.trivtrader.binders;

/**
 * A placeholder reference returned instead of a real Stub when
 * resolving a Name; each instance gets a sequential id.
 */

class FakeStub
{
    int id;
    static int next = 0;

    public String toString()
    {
	return "Stub("+id+")";
    }

    FakeStub()
    {
	// Ids count up from 0 over all instances created.
	id = next++;
    }
}

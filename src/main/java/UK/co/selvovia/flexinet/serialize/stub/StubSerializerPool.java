/*
 * Both getters build a fresh StubSerializer around the given output, so the two request kinds
 * behave identically and nothing is reused.
 */
package UK.co.selvovia.flexinet.serialize.stub;

import UK.co.selvovia.flexinet.basecomms.serialize.Serializer;
import UK.co.selvovia.flexinet.serialize.engine.BasicSerializerPool;

import java.io.DataOutput;

public class StubSerializerPool extends BasicSerializerPool {
	public Serializer getSerializerB(DataOutput out) {
		return new StubSerializer(out);
	}
	public Serializer getSerializerNB(DataOutput out) {
		return new StubSerializer(out);
	}
}

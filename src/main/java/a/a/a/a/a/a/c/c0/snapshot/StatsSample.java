/*
 * Index and timestamp pair with value equality on both fields. hashCode XORs the timestamp's high
 * and low 32-bit halves, so it stays consistent with equals.
 */
package a.a.a.a.a.a.c.c0.snapshot;

public class StatsSample {

	public int index;
	public long timestamp;

	public StatsSample(int index, long timestamp) {
		this.index = index;
		this.timestamp = timestamp;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		StatsSample that = (StatsSample) o;

		if (index != that.index) return false;
		return timestamp == that.timestamp;

	}

	@Override
	public int hashCode() {
		int result = index;
		result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
		return result;
	}
}

/*
 * Mutable model holding an optional index, timestamp and total alongside a list of StatsSample
 * entries. equals and hashCode cover all four fields and treat two nulls as equal. They defer to
 * the list's own equality, so both the order and the contents of entries count.
 */
package a.a.a.a.a.a.c.c0.snapshot;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bbox.model.BboxModel;

import java.util.List;

public class StatsSnapshot implements BboxModel {

	@Nullable
	public Integer index;

	@Nullable
	public Long timestamp;

	@NonNull
	public List<StatsSample> entries;

	@Nullable
	public Long total;

	/**
	 * The entries list is stored by reference, so later changes to it show through this snapshot's
	 * equality and hash.
	 */
	public StatsSnapshot(@Nullable Integer index, @Nullable Long timestamp, @NonNull List<StatsSample> entries, @Nullable Long total) {
		this.index = index;
		this.timestamp = timestamp;
		this.entries = entries;
		this.total = total;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		StatsSnapshot that = (StatsSnapshot) o;

		if (index != null ? !index.equals(that.index) : that.index != null) return false;
		if (timestamp != null ? !timestamp.equals(that.timestamp) : that.timestamp != null)
			return false;
		if (!entries.equals(that.entries)) return false;
		return total != null ? total.equals(that.total) : that.total == null;

	}

	@Override
	public int hashCode() {
		int result = index != null ? index.hashCode() : 0;
		result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
		result = 31 * result + entries.hashCode();
		result = 31 * result + (total != null ? total.hashCode() : 0);
		return result;
	}
}

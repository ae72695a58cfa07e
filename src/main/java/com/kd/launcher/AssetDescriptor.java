/*
 * Pairs a file with a size and compares and hashes them on both fields, so descriptors with the
 * same path and size count as equal.
 */
package com.kd.launcher;

import java.io.File;

class AssetDescriptor {
	public File file;
	public long size;

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		final AssetDescriptor other = (AssetDescriptor) obj;
		if (size != other.size) {
			return false;
		}

		// A null file equals only another null file, and hashCode matches this by contributing 0
		// for it.
		if (file == null) {
			if (other.file != null) {
				return false;
			}
		} else if (!file.equals(other.file)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit size into an int by XOR-ing its high and low halves; e.g. size 2^32+1
		// gives 0x100000000, whose int cast is 0.
		result = prime * result + (int) (size ^ (size >>> 32));
		result = prime * result + ((file == null) ? 0 : file.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "AssetDescriptor [file=" + file + ", size=" + size + "]";
	}
}

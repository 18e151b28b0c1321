// Stand-in for the analysis engine's source correspondence (com.garravik.atlas.core.index.common): where an element is in a file.
package com.garravik.atlas.core.index.common;

import org.eclipse.core.resources.IFile;

/**
 * The place of a graph element in a source file: the file, an offset and a length in characters.
 */
public class SourceCorrespondence {
	private final IFile sourceFile;
	private final int offset, length;

	/** Creates the correspondence. */
	public SourceCorrespondence(IFile sourceFile, int offset, int length) {
		this.sourceFile = sourceFile;
		this.offset = offset;
		this.length = length;
	}

	/** @return the source file */
	public IFile getSourceFile() {
		return sourceFile;
	}

	/** @return the offset of the element in the file */
	public int getOffset() {
		return offset;
	}

	/** @return the length of the element's text */
	public int getLength() {
		return length;
	}

	/** @return the place as text: the file's workspace path, the offset and the length */
	@Override
	public String toString() {
		return sourceFile.getFullPath() + " (offset " + offset + ", length " + length + ")";
	}
}

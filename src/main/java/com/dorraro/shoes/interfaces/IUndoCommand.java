package com.dorraro.shoes.interfaces;

/**
 * An entry held on the undo and redo stacks, which tell it when it is removed from either.
 */
public interface IUndoCommand {
	
	boolean canRedo();
	
	boolean canUndo();
	
	void undo();
	
	void redo();
	
	boolean canPreview();
	
	void preview(String path);
	
	/**
	 * notify delete command from undo stack
	 * Resources such as bitmaps can be released here
	 */
	void onDeleteFromUndoStack();
	
	/**
	 * notify delete command from redo stack
	 * Resources such as bitmaps can be released here
	 */
	void onDeleteFromRedoStack();
	
}

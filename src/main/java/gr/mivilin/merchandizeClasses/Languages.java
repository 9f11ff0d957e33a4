package gr.mivilin.merchandizeClasses;

/**
 * Immutable pair. Both fields are public and final, and position is not range-checked.
 */
public class Languages {
	
	
		/*
		 * The unique name of the type.
		 */
		public final String _languageName;
		
		public final int _position;
		
		public Languages(String languageName, int position)
		{
			_languageName = languageName;
			_position = position;
		}
	}

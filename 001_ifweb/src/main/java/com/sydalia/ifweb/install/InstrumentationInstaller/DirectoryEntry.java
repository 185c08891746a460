/*
 * Holds a directory name with subdirectory and backup flags, both "1" by default.
 */
package com.sydalia.ifweb.install.InstrumentationInstaller;

import java.util.List;

class DirectoryEntry {
		String name = null;
		String includeSubDirs = "1";
		String backup = "1";
		
		/**
		 * Adds nothing when the name is unset or the list is null.
		 */
		void addToList(List list){
			if (name!=null && list!=null){
				list.add(this);
			}
		}
		
		@Override
		public String toString(){
			return "name=" + name + ", subDirs=" + includeSubDirs + ", backup=" + backup;
		}
	}

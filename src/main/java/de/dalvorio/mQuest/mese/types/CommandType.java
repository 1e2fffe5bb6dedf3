package de.dalvorio.mQuest.mese.types;

/**
 * Commands: 1 next, 2 previous, 3 exit into the next continuous survey, 4 pause, 14 exit, 16
 * start, 17 and 170 restart, 18 pause chapter, 19 next without response, 20 goto, 23 add a
 * dynamic iteration, 26/27 end, 30/43 cancel chapter, 33/34 inspect next/previous, 35 into a
 * complete chapter, 36 leave chapter, 37 leave iteration, 42 enter adaption, 101 mark criteria.
 */
public class CommandType {

	/**
	 * The command that moves past hidden elements: backwards for the backward commands, forwards
	 * for all others.
	 */
	public static int hiddenElementCompatibility(int msg) {
		return msg == 2 || msg == 34 ? 2 : 1;
	}
}

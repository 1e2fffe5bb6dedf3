/*
 * A response that also carries an end time, readable and settable.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.mQuest.base.ui.model.IResponse;

public interface IBResponse extends IResponse {

	long getEndtime();

	void setEndtime(long endtime);
}

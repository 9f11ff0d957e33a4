/*
 * Contract for turning sync parameters and a login token into a collection of steps, where T fixes
 * the collection type, such as ArrayList<IStep>.
 */
package gr.mivilin.usecase.sync.process.step.sequence.creator;

import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.sync.process.SyncParams;
import gr.mivilin.usecase.sync.process.step.IStep;

import java.util.Collection;

public interface IStepSequenceCreator<T extends Collection<? extends IStep>> {

    public T create(SyncParams syncParams, LoginToken loginToken);
}

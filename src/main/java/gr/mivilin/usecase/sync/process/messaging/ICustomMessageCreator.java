/*
 * Contract for turning a failure's throwable into display text.
 */
package gr.mivilin.usecase.sync.process.messaging;

public interface ICustomMessageCreator {

	String create(Throwable e);
}

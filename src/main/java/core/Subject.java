/*
 * Observer-pattern contract for attaching, detaching and notifying observers.
 */
package core;

public interface Subject {
  void attach(Observer observer);
  void detach(Observer observer);
  void notifyObservers();
}

/*
 * Saves a session event. sessionStorage always receives the latest session. Anonymous and
 * authorized sessions are also written to their own storages, which keep the last session of their
 * kind. Session.None updates only sessionStorage.
 */
package ru.rustore.sdk.pay.internal

internal class SessionSetter(
    private val store: SessionRepository
) : (Session) -> Unit {
    override fun invoke(event: Session) {
        when(event) {
            is Session.Anonymous -> {
                store.anonymousSessionStorage.reference.set(event)
                store.sessionStorage.reference.set(event)
            }
            is Session.None -> {
                store.sessionStorage.reference.set(event)
            }
            is Session.Authorized -> {
                store.authorizedSessionStorage.reference.set(event)
                store.sessionStorage.reference.set(event)
            }
        }
    }
}

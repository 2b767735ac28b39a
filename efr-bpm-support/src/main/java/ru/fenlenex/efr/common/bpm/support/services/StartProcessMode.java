/*
 * Lists three ways a process can be started. No behavior is attached here.
 */
package ru.fenlenex.efr.common.bpm.support.services;

public enum StartProcessMode {

    CALL_ACTIVITY,

    DIRECT_PROCESS,

    DIRECT_SUBPROCESS
}

// Stand-in for Fast Android Networking's Priority (com.androidnetworking.common.Priority), which
// no registry here serves. Requests of any priority run at once in this stand-in.
package com.androidnetworking.common;

public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}

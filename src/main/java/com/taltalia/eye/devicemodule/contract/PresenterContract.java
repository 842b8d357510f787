package com.taltalia.eye.devicemodule.contract;

public interface PresenterContract {
}

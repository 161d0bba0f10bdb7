package co.syvelix.view.common

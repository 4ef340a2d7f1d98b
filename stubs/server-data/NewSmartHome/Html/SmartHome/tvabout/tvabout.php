<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>About Smart Home TV</title></head>
<body><h1>Smart Home TV</h1><p>Control the lights, air conditioner, air cleaner and camera of your home from the TV.</p></body></html>

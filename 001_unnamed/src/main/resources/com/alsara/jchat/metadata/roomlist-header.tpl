<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>Chat Rooms</title>
<link rel="stylesheet" type="text/css" href="room.css">
</head>
<body>
<div class="header"><a href="%LOGOHREF%" target="_blank"><img src="%LOGOIMGSRC%" border="0"></a></div>

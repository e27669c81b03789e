-- Example: prints every event with its fields, calls the player and appsFlyer libraries and the
-- two plugins. baseUrl is the address of the example server.

local function printEvent(event)
    local fields = {}
    for key, value in pairs(event) do
        fields[#fields + 1] = key .. "=" .. tostring(value)
    end
    table.sort(fields)
    print("event: " .. table.concat(fields, ", "))
end

Runtime:addEventListener("system", function(event)
    printEvent(event)
    if player then
        player.onSystemEvent(event.type)
    end
end)

if player then
    player.listen(printEvent)
    player.createView("{}")
end

if appsFlyer then
    appsFlyer.startAppsFlyer("example-dev-key")
    appsFlyer.sendEvent("view", "main")
end

print("server: " .. tostring(baseUrl))
print("rooted: " .. tostring(require("plugin.isRooted").check()))
require("plugin.shareSheet").share("ncplus GO")
